package unnamed;

/**
 * 城市（LocationSwitch 内置城市表的一条记录）
 * index is the record's position in the table.
 */
public class City {
    public int index;
    public double longitude;
    public double latitude;
    public String province;
    public String name;

    public City(int index, double longitude, double latitude, String province, String name) {
        this.index = index;
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.name = name;
    }
}
