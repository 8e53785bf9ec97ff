/*
 * A ShoppingCartException subtype built only through its default constructor.
 */
package pt.bratevex.siges.entities.documentos.aluno;

public class ShoppingCartPedidoConcluidoException extends ShoppingCartException {

	private static final long serialVersionUID = -1066235367259986411L;

}
