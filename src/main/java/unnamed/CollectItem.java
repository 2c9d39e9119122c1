/*
 * Wraps a program (type 0, sorted by collect time) or a course (type 1, sorted by update time).
 */
package unnamed;

public class CollectItem {

	public int type;// 0节目 1课程
	public CourseInfo course;
	public ProgramInfo program;
	public long sortTime;

	public CollectItem(CourseInfo course) {
		this.type = 1;
		this.course = course;
		sortTime = this.course.updateTime;
	}

	public CollectItem(ProgramInfo program) {
		this.type = 0;
		this.program = program;
		sortTime = this.program.collectTime;
	}

}
