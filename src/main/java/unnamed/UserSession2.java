package unnamed;

/**
 * 登录流程状态: 另一流程正在处理登录(并负责打开首页)时, 启动页不再打开 MainActivity
 */
public class UserSession2 {

    private static UserSession2 instance;

    private boolean loginState;

    public static synchronized UserSession2 getInstance() {
        if (instance == null) {
            instance = new UserSession2();
        }
        return instance;
    }

    public boolean hasLoginState() {
        return loginState;
    }
}
