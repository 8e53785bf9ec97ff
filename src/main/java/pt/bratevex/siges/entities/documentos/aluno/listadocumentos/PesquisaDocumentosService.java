/*
 * Declares the documentosnet service the two stages name, open only to the alunos and
 * funcionarios_acesso_documentos groups.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Pesquisa Documentos Service", application = "documentosnet")
@AccessControl(groups = "alunos,funcionarios_acesso_documentos")
public class PesquisaDocumentosService {

}
