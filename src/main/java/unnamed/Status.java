/*
 * Model holding a status code, an enabled flag and a count.
 */
package unnamed;

public class Status extends BaseModel {
    public int status;
    public boolean enabled;
    public int count;
}
