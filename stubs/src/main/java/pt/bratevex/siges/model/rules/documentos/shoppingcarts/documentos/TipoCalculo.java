/*
 * Stand-in for outside code (the SIGES documents business rules, not available): what a total of the
 * documents shopping cart adds up.
 */
package pt.bratevex.siges.model.rules.documentos.shoppingcarts.documentos;

/**
 * The totals of the cart: everything, the individual delivery fees, the order's shared delivery fee.
 */
public enum TipoCalculo {
	Total, Portes, PortesPartilhados
}
