package pt.bratevex.siges.entities.documentos.funcionario.configuracao.requerimentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

/**
 * Configuração de Requerimentos Service
 * 
 */
@ServiceDefinition(name = "Configuração de Requerimentos Service", application = "documentosnet")
@AccessControl(groups = { "configuracao_requerimentos" })
public class ConfiguracaoRequerimentosService {

	
		
}
