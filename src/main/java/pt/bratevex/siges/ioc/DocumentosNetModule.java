/*
 * Registers the documents alert executors and the SIGES event publisher with the IoC binder. Both
 * alert classes are bound to the same executor interface, each under an id equal to its own class
 * name. The publisher is bound to the event publisher interface under its simple class name. All
 * three bindings are singletons.
 */
package pt.bratevex.siges.ioc;

import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.siges.alertas.INetpaAlertaExecutor;
import pt.bratevex.siges.entities.documentos.alertas.NotificacaoMudancaSituacaoRequerimento;
import pt.bratevex.siges.entities.documentos.alertas.NotificacaoMudancaSituacaoRequisicao;
import pt.bratevex.siges.sigesevents.publisher.SIGESEventPublisherImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * The IoC module for the documents alerts and event publisher
 * 
 */
public class DocumentosNetModule implements IIoCModule {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configure(IoCBinder binder) {
		
		// Because both notification classes implement INetpaAlertaExecutor, the id is what tells
		// them apart when one is looked up.
		binder.bind
			(INetpaAlertaExecutor.class, NotificacaoMudancaSituacaoRequisicao.class).withId("NotificacaoMudancaSituacaoRequisicao").asSingleton();
		binder.bind
		(INetpaAlertaExecutor.class, NotificacaoMudancaSituacaoRequerimento.class).withId("NotificacaoMudancaSituacaoRequerimento").asSingleton();
		// The id comes from getSimpleName, so it is "SIGESEventPublisherImpl" and follows the
		// class if it is renamed.
		binder.bind(IEventPublisher.class, SIGESEventPublisherImpl.class).asSingleton().withId(SIGESEventPublisherImpl.class.getSimpleName());
	}
}
