/*
 * Stand-in for the DIF framework (host program, not available): the base of the model's FK()
 * path helpers.
 */
package pt.bratevex.dif.model.dataset;

/**
 * The property path of a relation from a root entity ("pedidoRequisicoes.individuo"); the model's
 * helpers extend it with a method per relation and an upper-case method per field.
 */
public class RelationPath {

	private final String path;

	public RelationPath(String path) {
		this.path = path;
	}

	/** The path of a field or relation under this one. */
	protected String buildPath(String property) {
		return path == null || path.length() == 0 ? property : path + "." + property;
	}

	public String path() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}
