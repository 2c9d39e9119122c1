/*
 * Value object for a blessing; the constructor copies each argument into its field.
 */
package unnamed;

import android.text.TextUtils;

public class Blessing {
	public int amount;
	public int type;
	public String message = "恭喜发财，大吉大利！";
	public long expireTime;
	public String title;
	public String imageUrl;

	public Blessing(int amount, int type, String message, long expireTime, String title, String imageUrl) {
		this.amount = amount;
		this.type = type;
		// A null or empty message keeps the default text above.
		if (!TextUtils.isEmpty(message)) {
			this.message = message;
		}
		this.expireTime = expireTime;
		this.title = title;
		this.imageUrl = imageUrl;
	}
}
