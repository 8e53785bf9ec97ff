/*
 * Declares, through annotations alone, a service of the documentosnet application whose access is
 * limited to the four listed groups.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(
                    name = "Parametrização Requisições Service",
                    application = "documentosnet"
                  )
@AccessControl(
                groups = "execucao_pedidos_documentos,certificacao_documentos,supervisao_documentos,configuracao_requerimentos"
              )
public class ParametrizacaoRequisicoesService {}
