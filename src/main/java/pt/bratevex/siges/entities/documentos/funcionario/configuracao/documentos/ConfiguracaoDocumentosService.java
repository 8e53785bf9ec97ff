/*
 * Declares, through annotations alone, a service of the documentosnet application open to the
 * three listed groups.
 */
package pt.bratevex.siges.entities.documentos.funcionario.configuracao.documentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(
                    name = "Configuração de Documentos Service", 
                    application = "documentosnet"
                  )
@AccessControl(
    groups = "execucao_pedidos_documentos,certificacao_documentos,supervisao_documentos"
)
public class ConfiguracaoDocumentosService {}
