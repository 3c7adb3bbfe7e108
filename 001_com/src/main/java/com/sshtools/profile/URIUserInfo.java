package com.sshtools.profile;

/**
 * To store the userInfo information - userName, password and domain.
 * <pre>
 *  URI GRAMMAR:
 *  ////////////
 *
 *  URI-reference   = URI / relative-ref
 *  URI             = scheme ":" hier-part [ "?" query ] [ "#" fragment ] 
 *
 *
 *  hier-part      = "//" authority path-abempty
 *    
 *  authority      = [ userinfo "@" ] host [ ":" port ]
 *  userinfo       = *( unreserved / pct-encoded / sub-delims / ":" )
 *  host           = IP-literal / IPv4address / reg-name
 *  IP-literal     = "[" ( IPv6address / IPvFuture  ) "]"
 *  IPvFuture      = "v" 1*HEXDIG "." 1*( unreserved / sub-delims / ":" )
 *  IPv6address    =                            6( h16 ":" ) ls32
 *                 /                       "::" 5( h16 ":" ) ls32
 *                 / [               h16 ] "::" 4( h16 ":" ) ls32
 *                 / [ *1( h16 ":" ) h16 ] "::" 3( h16 ":" ) ls32
 *                 / [ *2( h16 ":" ) h16 ] "::" 2( h16 ":" ) ls32
 *                 / [ *3( h16 ":" ) h16 ] "::"    h16 ":"   ls32
 *                 / [ *4( h16 ":" ) h16 ] "::"              ls32
 *                 / [ *5( h16 ":" ) h16 ] "::"              h16
 *                 / [ *6( h16 ":" ) h16 ] "::"
 *  h16            = 1*4HEXDIG
 *  ls32           = ( h16 ":" h16 ) / IPv4address
 *  IPv4address    = dec-octet "." dec-octet "." dec-octet "." dec-octet
 *  dec-octet      = DIGIT                 ; 0-9
 *                 / %x31-39 DIGIT         ; 10-99
 *                 / "1" 2DIGIT            ; 100-199
 *                 / "2" %x30-34 DIGIT     ; 200-249
 *                 / "25" %x30-35          ; 250-255
 *  reg-name       = *( unreserved / pct-encoded / sub-delims )
 *  unreserved     =  ALPHA / DIGIT / "-" / "." / "_" / "~"
 *  DIGIT          =  [0-9]
 *  HEXDIG         = DIGIT / "A" / "B" / "C" / "D" / "E" / "F"
 *  ALPHA          =  [a-zA-Z]
 *  sub-delims     = "!" / "$" / "&" / "'" / "(" / ")" / "*" / "+" / "," / ";" / "="
 *
 *  scheme        = ALPHA *( ALPHA / DIGIT / "+" / "-" / "." )
 *  path-abempty  = *( "/" segment )
 *  segment       = *pchar
 *  pchar         = unreserved / pct-encoded / sub-delims / ":" / "@"
 *  query         = *( pchar / "/" / "?" )
 *  fragment      = *( pchar / "/" / "?" )
 *
 *  relative-ref  = relative-part [ "?" query ] [ "#" fragment ]
 *
 *  relative-part = "//" authority path-abempty
 *                / path-absolute / path-noscheme / path-empty
 *
 *  path-absolute = "/" [ segment-nz *( "/" segment ) ]
 *  path-noscheme = segment-nz-nc *( "/" segment )
 *  path-empty    = 0<pchar>
 *  segment-nz-nc = 1*( unreserved / pct-encoded / sub-delims / "@" )
 *                  ; non-zero-length segment without any colon ":"
 *  segment-nz    = 1*pchar
 *
 *
 *    Although the host component is ambiguous with the scheme component
 *       for URIs that do not include an authority component, a path
 *       component containing a colon character (":") can also be ambiguous
 *       with a scheme component.  A path component must therefore be
 *       prefixed or replaced by path-absolute if any segment of that path
 *       component, up to its first occurrence of a colon character (":"),
 *       contains a colon or at-sign character (":", "@").
 *
 *
 * URI          = scheme ":" hier-part [ "?" query ] [ "#" fragment ]
 *
 * hier-part    = "//" authority path-abempty
 *              / path-absolute
 *              / path-rootless
 *              / path-empty
 *
 * URI-reference = URI / relative-ref
 *
 * absolute-URI = scheme ":" hier-part [ "?" query ]
 *
 * relative-ref  = relative-part [ "?" query ] [ "#" fragment ]
 *
 * relative-part = "//" authority path-abempty
 *               / path-absolute
 *               / path-noscheme
 *               / path-empty
 *
 * scheme        = ALPHA *( ALPHA / DIGIT / "+" / "-" / "." )
 *
 * authority     = [ userinfo "@" ] host [ ":" port ]
 * userinfo      = *( unreserved / pct-encoded / sub-delims / ":" )
 * host          = IP-literal / IPv4address / reg-name
 * IP-literal    = "[" ( IPv6address / IPvFuture  ) "]"
 * IPvFuture     = "v" 1*HEXDIG "." 1*( unreserved / sub-delims / ":" )
 * IPv6address   =                            6( h16 ":" ) ls32
 *               /                       "::" 5( h16 ":" ) ls32
 *               / [               h16 ] "::" 4( h16 ":" ) ls32
 *               / [ *1( h16 ":" ) h16 ] "::" 3( h16 ":" ) ls32
 *               / [ *2( h16 ":" ) h16 ] "::" 2( h16 ":" ) ls32
 *               / [ *3( h16 ":" ) h16 ] "::"    h16 ":"   ls32
 *               / [ *4( h16 ":" ) h16 ] "::"              ls32
 *               / [ *5( h16 ":" ) h16 ] "::"              h16
 *               / [ *6( h16 ":" ) h16 ] "::"
 *  h16         = 1*4HEXDIG
 *  ls32        = ( h16 ":" h16 ) / IPv4address
 *  IPv4address = dec-octet "." dec-octet "." dec-octet "." dec-octet
 *  dec-octet   = DIGIT                 ; 0-9
 *              / %x31-39 DIGIT         ; 10-99
 *              / "1" 2DIGIT            ; 100-199
 *              / "2" %x30-34 DIGIT     ; 200-249
 *              / "25" %x30-35          ; 250-255
 * reg-name    = *( unreserved / pct-encoded / sub-delims )
 *
 *  path          = path-abempty    ; begins with "/" or is empty
 *                / path-absolute   ; begins with "/" but not "//"
 *                / path-noscheme   ; begins with a non-colon segment
 *                / path-rootless   ; begins with a segment
 *                / path-empty      ; zero characters
 *
 * path-abempty  = *( "/" segment )
 * path-absolute = "/" [ segment-nz *( "/" segment ) ]
 * path-noscheme = segment-nz-nc *( "/" segment )
 * path-rootless = segment-nz *( "/" segment )
 * path-empty    = 0<pchar>
 *
 * segment       = *pchar
 * segment-nz    = 1*pchar
 * segment-nz-nc = 1*( unreserved / pct-encoded / sub-delims / "@" )
 *               ; non-zero-length segment without any colon ":"
 *
 * pchar         = unreserved / pct-encoded / sub-delims / ":" / "@"
 *
 * query       = *( pchar / "/" / "?" )
 *
 * fragment    = *( pchar / "/" / "?" )
 *
 * pct-encoded = "%" HEXDIG HEXDIG
 * unreserved  = ALPHA / DIGIT / "-" / "." / "_" / "~"
 * reserved    = gen-delims / sub-delims
 * gen-delims  = ":" / "/" / "?" / "#" / "[" / "]" / "@"
 * sub-delims  = "!" / "$" / "&" / "'" / "(" / ")"
 *             / "*" / "+" / "," / ";" / "="
 * </pre>
 *  
 */
public class URIUserInfo {
	
	private String domain;
	private String userName;
	private char[] password;
	
	/**
	 * Constructor.
	 * 
	 * @param domain_
	 *            Domain used to authenticate the user against
	 * @param userName_
	 *            UserName from the userInfo
	 * @param password_
	 *            Password from the userInfo
	 */
	public URIUserInfo(String domain_, String userName_, char[] password_) {
		domain = domain_;
		userName = userName_;
		// The array is stored by reference, so clearing it afterwards also clears the password
		// held here.
		password = password_;
	}
	
	/**
	 * Constructor from an already existing user information string
	 * of the form [domain+]userName[:password].
	 * 
	 * @param ui
	 *            User information string.
	 */
	public URIUserInfo(String ui) {
		// With null input every field stays null.
		if (ui != null) {
			// The first ':' separates the password, so "a:b:c" gives user "a" and password "b:c"; a
			// trailing ':' gives an empty password.
			int passindx = ui.indexOf(':');
			if (passindx != -1) {
				userName = ui.substring(0, passindx);
				password = ui.substring(passindx + 1).toCharArray();
			} else {
				userName = ui;
			}
			
			// get the domain
			int domainIndx = userName.indexOf('+');
			// Only the first '+' separates the domain, so "dom+a+b" gives domain "dom" and user
			// "a+b".
			if (domainIndx != -1) {
				domain = userName.substring(0, domainIndx);
				userName = userName.substring(domainIndx + 1);
			}
		}
	}
	
	/**
	 * Get the domain specified.
	 * 
	 * @return Domain for this user or null if none.
	 */
	public String getDomain() {
		return domain;
	}
	
	/**
	 * Get the password.
	 * 
	 * @return Password for this user information.
	 */
	public char[] getPassword() {
		// Returns the stored array itself, not a copy; it is null when no ':' was present.
		return password;
	}
	
	/**
	 * Get the user name.
	 * 
	 * @return User name for this user information.
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Construct a user information string based upon the given information.
	 * 
	 * @return string representation of the user information section.
	 */
	public String toUserInfoString() {
		// Example: domain " corp ", user "bob", password "pw" gives "corp+bob:pw"; domain and user
		// are trimmed, the password is not.
		StringBuffer sb = new StringBuffer();
		
		// A blank domain is left out together with its '+' separator.
		if (domain != null && ! domain.trim().equals("")) {
			sb.append(domain.trim());
			sb.append("+");
		}
		if (userName != null && ! userName.trim().equals("")) sb.append(userName.trim());
		// An empty password array drops the ':', so parsing "bob:" and rebuilding gives "bob".
		if (password != null && password.length > 0) {
			sb.append(":");
			// No percent-encoding is applied, so characters such as '@' or ':' in the fields
			// appear as they are.
			sb.append(new String(password));
		}
		return sb.toString();
	}
}
