// Stand-in for the Huan pay SDK's (huanpay4) order request bean tv.huan.huanpay4.a.b, which no
// registry serves: the fields HuanPayActivity fills.
package tv.huan.huanpay4.a;

public class b {
	/** app serial (order) number */
	public String a;
	/** product name */
	public String b;
	/** product count */
	public String c;
	/** product description */
	public String d;
	/** product price, in cents */
	public String e;
	/** order type */
	public String g;
	/** notify URL */
	public String j;
	/** test account fields */
	public String l;
	public String m;
	public String n;
	public String r;
	/** app pay key */
	public String s;
	/** sign type */
	public String t;
}
