package pt.bratevex.siges.entities.documentos.aluno;

/**
 * 
 * Generic exception to be thrown by the shopping cart class
 *
 */
public class ShoppingCartException extends Exception {

	/**
	 * Fixed serial version keeps serialized instances compatible across builds; the subclass
	 * declares the same value.
	 */
	private static final long serialVersionUID = -1066235367259986411L;

	public ShoppingCartException() {
		super();
	}

	public ShoppingCartException(String message) {
		super(message);
	}

	public ShoppingCartException(String message, Throwable cause) {
		super(message, cause);
	}

	public ShoppingCartException(Throwable cause) {
		super(cause);
	}

}
