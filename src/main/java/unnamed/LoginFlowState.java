/*
 * A lazily created process-wide singleton holding one boolean flag. getInstance is synchronized,
 * so concurrent first calls share one instance.
 */
package unnamed;

/**
 * 登录流程状态: 另一流程正在处理登录(并负责打开首页)时, 启动页不再打开 MainActivity
 */
public class LoginFlowState {

    private static LoginFlowState instance;

    private boolean loginState;

    public static synchronized LoginFlowState getInstance() {
        if (instance == null) {
            instance = new LoginFlowState();
        }
        return instance;
    }

    public boolean hasLoginState() {
        return loginState;
    }
}
