/*
 * Adds no fields or behaviour to BaseModel; it only gives responses their own type.
 */
package unnamed;

public class ApplyResponse extends BaseModel {
}
