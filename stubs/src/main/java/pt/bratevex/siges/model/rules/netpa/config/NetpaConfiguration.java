/*
 * Stand-in for outside code (the SIGES platform's settings, not available): read through
 * IConfigurations.
 */
package pt.bratevex.siges.model.rules.netpa.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The platform's settings.
 */
public class NetpaConfiguration {

	private Boolean multiInstituicaoActiva = false;

	public static NetpaConfiguration getInstance() throws ConfigurationException {
		NetpaConfiguration configuration = new NetpaConfiguration();
		DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(configuration);
		return configuration;
	}

	/** Whether employees see only their institutions' records. */
	public Boolean getMultiInstituicaoActiva() {
		return multiInstituicaoActiva;
	}

	public void setMultiInstituicaoActiva(Boolean multiInstituicaoActiva) {
		this.multiInstituicaoActiva = multiInstituicaoActiva;
	}
}
