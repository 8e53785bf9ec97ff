/*
 * Stand-in for outside code (the SIGES documents business rules, not available): the extension point
 * of document orders, with only the members the module calls. DocumentosNetModule binds no
 * implementation, so the module finds none.
 */
package pt.bratevex.siges.model.rules.documentos.integrador;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.siges.model.rules.documentos.DocumentosFlow;

/**
 * A processor that other applications register to take part in document orders: it may refuse a
 * document before it enters the cart and it is told of each order made.
 */
public interface IPedidoDocumentoProcessor {

	/**
	 * Checks that the student may request the document; throws (a ShoppingCartException carries the
	 * message to show) to refuse it.
	 */
	void validarPedidoDocumento(IDIFContext context, Long codeDocumento, Long codeCurso, Long ciclo) throws Exception;

	/**
	 * Called after an order was made and committed, with the order and its requests.
	 */
	void finalizaPedidoDocumento(IDIFContext context, Long ciclo, DocumentosFlow.CriarPedidoDocumentos result) throws Exception;
}
