/*
 * Declares the request management service in documentosnet, which the detail stage names as its
 * service. Only the gestao_requerimentos group may access it.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Gestão de Requerimentos Service", application = "documentosnet")
@AccessControl(groups = "gestao_requerimentos")
public class GestaoRequerimentosService {

}
