/*
 * Maps between the two download types and program types, leaning on ProgramApi.isPaidType to
 * decide which program types count as courses.
 */
package unnamed;

/**
 * 下载类型：1 电台节目，2 课程。节目类型（ProgramInfo.programType）0、1 为电台节目，2、3 为课程。
 */
public class DownloadTypes {
    public static final int PROGRAM = 1;
    public static final int COURSE = 2;

    public static boolean isSupported(int type) {
        return type == PROGRAM || type == COURSE;
    }

    public static boolean isProgramType(int type) {
        return type == PROGRAM;
    }

    /** 节目类型转下载类型 */
    public static int toTypeName(int programType) {
        return ProgramApi.isPaidType(programType) ? COURSE : PROGRAM;
    }

    /** 下载类型转节目类型 */
    public static int toProgramType(int type) {
        // Any value other than COURSE, including unsupported ones, maps to program type 0.
        return type == COURSE ? 2 : 0;
    }
}
