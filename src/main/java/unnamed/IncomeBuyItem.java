/*
 * Data for one IncomeBuyAdapter row; money is in hundredths.
 */
package unnamed;

public class IncomeBuyItem
{
	public String name;

	public String account;

	public long time;

	public int money;
}
