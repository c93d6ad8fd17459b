/*
 * Renders a two-part value, a URL followed by a description, as HTML. Both parts are
 * entity-escaped, and the URL becomes an anchor whose text repeats it. The anchor opens in a new
 * window unless setTarget(false) was called. A value that is null, or that does not have exactly
 * two elements, yields an empty string. A URL whose scheme is javascript, vbscript or data is
 * written as plain escaped text with no anchor.
 */
package org.calnomex.store;

/**
 * Inherits from ArrayData, which itself inherits from ObjectData.
 * Holds a URL and its description and renders them as an HTML link.
 */
public class URLData
  extends
    ArrayData
{

	static final long serialVersionUID = 1L;
	
	/**
	 * Number of elements the value array must hold: the URL and the description.
	 */
	private static final int partCount = 2; 

        private static final String period = ".";
        protected boolean useTarget = true; 
        
        public URLData(MetaField field)
        {
                super(field);
        }
        
        public URLData(MetaField field, Object[] value)
        {
                super(field);
                this.value = value;
        }
        
        /**
         * Controls whether the link opens in a new window.
         */
        public void setTarget(boolean useTarget) 
        {
                this.useTarget = useTarget;
        }
        

        public String toString()
        {
                String url = "";
                Object v[];
                if (value != null)
                {
                        v = (Object[]) value;
                        if (v.length == partCount)
                        {
                            // The scheme check uses the unescaped text; only the escaped form is
                            // written out.
                            String raw = String.valueOf(v[0]);
                            String link = escapeHtml(raw);
                            String description = escapeHtml(String.valueOf(v[1]));
                            if (isScriptUrl(raw))
                                url = link + " " + description;
                            else if (useTarget)
                                url = "<a href=\"" + link + "\" target=\"_blank\">" + link + "</a> " + description;
                            else
                                url = "<a href=\"" + link + "\">" + link + "</a> " + description;
                        }
                }
                return url;
        }

        // true if the URL uses a scheme that a browser would run as script
        private static boolean isScriptUrl(String text)
        {
                // Spaces and control characters are dropped first, so "java script:x" is read as
                // scheme "javascript".
                StringBuffer sb = new StringBuffer(text.length());
                for (int i = 0; i < text.length(); i++)
                {
                        char c = text.charAt(i);
                        if (c > ' ')
                                sb.append(c);
                }
                String compact = sb.toString();
                int colon = compact.indexOf(':');
                // No colon, or a colon as the first character, means there is no scheme.
                if (colon <= 0)
                        return false;
                String scheme = compact.substring(0, colon);
                // A slash, question mark or hash before the colon means the colon belongs to a
                // path, query or fragment. For example, "a/b:c" has no scheme.
                if (scheme.indexOf('/') >= 0 || scheme.indexOf('?') >= 0 || scheme.indexOf('#') >= 0)
                        return false;
                // Schemes are compared without regard to case.
                scheme = scheme.toLowerCase();
                return scheme.equals("javascript") || scheme.equals("vbscript") || scheme.equals("data");
        }

        // escapes characters that would break out of the attribute or element
        private static String escapeHtml(String text)
        {
                // The href attribute is double-quoted, so the double quote is among the escaped
                // characters, along with &, < and >.
                StringBuffer sb = new StringBuffer(text.length());
                for (int i = 0; i < text.length(); i++)
                {
                        char c = text.charAt(i);
                        switch (c)
                        {
                                case '&': sb.append("&amp;"); break;
                                case '<': sb.append("&lt;"); break;
                                case '>': sb.append("&gt;"); break;
                                case '"': sb.append("&quot;"); break;
                                default: sb.append(c);
                        }
                }
                return sb.toString();
        }
}
