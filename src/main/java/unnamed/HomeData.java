/*
 * Snapshot of the discover page sections. Each section keeps its parsed list, the raw JSON text it
 * came from and an updated flag. HomeManager compares the raw text with an earlier snapshot to
 * reuse lists and to set the flags.
 */
package unnamed;

import java.util.List;

/**
 * 发现页数据
 */
public class HomeData
{
    public List<JumpTarget> banners;
    public List<LiveItem> lives;
    public List<CheckInItem> checkIns;
    public List<CourseType> courseTypes;
    public List<ProgramInfo> programs;
    public List<CourseInfo> courses;

    public String bannersRaw;
    public String livesRaw;
    public String checkInsRaw;
    public String courseTypesRaw;
    public String programsRaw;
    public String coursesRaw;

    public boolean bannersUpdated;
    public boolean livesUpdated;
    public boolean checkInsUpdated;
    public boolean coursesUpdated;
    public boolean programsUpdated;
    public boolean courseTypesUpdated;
}
