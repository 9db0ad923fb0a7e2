// Stand-in for the web console's faces context, which no served package gives outside a servlet
// container: its external context carries the user's locale and the user's session.
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContextWrapper;

class ConsoleFacesContext extends FacesContextWrapper {

	private final Map<String, Object> session = new HashMap<>();

	private final ExternalContext external;

	/** Makes a context for a user with a locale the current one. */
	ConsoleFacesContext(Locale locale) {
		super(null);
		external = new ExternalContextWrapper(null) {

			@Override
			public Locale getRequestLocale() {
				return locale;
			}

			@Override
			public Map<String, Object> getSessionMap() {
				return session;
			}
		};
		setCurrentInstance(this);
	}

	@Override
	public ExternalContext getExternalContext() {
		return external;
	}

	@Override
	public void release() {
		setCurrentInstance(null);
	}
}
