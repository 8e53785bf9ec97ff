/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.objects.parameters.types;

import java.util.ArrayList;

/**
 * A parameter holding several values (comma separated in the request).
 */
public class StringArray extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public String getAsCommaSeparatedString() {
		return String.join(",", this);
	}

	public void setFromCommaSeparatedString(String values) {
		clear();
		if (values != null)
			for (String value : values.split(","))
				if (value.trim().length() > 0)
					add(value.trim());
	}
}
