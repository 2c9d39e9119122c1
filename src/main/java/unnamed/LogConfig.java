/*
 * Immutable log-format settings made through the nested Builder. newBuilder starts from defaults:
 * thread info on, two stack lines, offset 0 and tag LOG. Each setter changes one value and returns
 * the builder for chaining. build copies the current values into the final fields, so later setter
 * calls never alter a LogConfig already built.
 */
package unnamed;

/**
 * 日志输出格式: 是否打印线程信息、打印的调用栈行数与偏移、标签
 */
public class LogConfig {

    public final boolean showThreadInfo;
    public final int methodCount;
    public final int methodOffset;
    public final String tag;

    /**
     * Private, so a LogConfig can only come from Builder.build.
     */
    private LogConfig(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset = 0;
        private String tag = "LOG";

        public Builder setShowThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public Builder setMethodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder setMethodOffset(int offset) {
            methodOffset = offset;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
