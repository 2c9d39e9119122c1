/*
 * Plain holder of public fields, with no logic of its own.
 */
package unnamed;

public class LiveEffectItem
{
	public int id;
	public String version;
	public String title;
	public String icon;
	public int days;
	public int status;
	public int order;
}
