/*
 * Data for one IncomeRecordAdapter row; money is in hundredths and may be negative.
 */
package unnamed;

public class IncomeRecordItem
{
	public String title;

	public String state;

	public long time;

	public String number;

	public boolean hasDetail;

	public int money;
}
