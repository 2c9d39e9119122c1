package unnamed;

import java.util.List;

/**
 * One page of courses with ids and the paging state: index, size and cursor.
 */
public class CourseListPage extends BaseModel {
    public List<CourseInfo> courses;
    public List<Long> ids;

    public int pageIndex;
    public int pageSize;
    public long cursor;
}
