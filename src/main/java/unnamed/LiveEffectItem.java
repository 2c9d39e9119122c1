package unnamed;

/**
 * Plain data holder with public fields and no behaviour of its own.
 */
public class LiveEffectItem
{
	public int kind;
	public String date;
	public String title;
	public String subtitle;
	public int count;
	public int status;
	public int flags;
}
