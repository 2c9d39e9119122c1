/*
 * Validates form fields one by one: an empty value or a failed check shows a toast and returns
 * false. Name and phone use a regex match, and the id card defers to IdCardValidator.isValid.
 */
package unnamed;

import android.text.TextUtils;

public class InputValidator {

	public static boolean validateName(String name){
		if (TextUtils.isEmpty(name)) {// 姓名不能为空
			ToastUtils.show("姓名不能为空");
			return false;
		}
		
		if(name.matches("")){
			return true;
		}else{
			ToastUtils.show("");
			return false;
		}
	}
	
	public static boolean validateIdCard(String idcard){
		if (TextUtils.isEmpty(idcard)) {// 身份证号为空
			ToastUtils.show("身份证号不能为空");
			return false;
		}
		if(IdCardValidator.isValid(idcard)){
			return true;
		}
		ToastUtils.show("");
		return false;
	}
	
	public static boolean validatePhone(String phone){
		if (TextUtils.isEmpty(phone)) {// 联系电话为空
			ToastUtils.show("手机号不能为空");
			return false;
		}

		if(phone.matches("")){
			return true;
		}else{
			ToastUtils.show("请输入有效手机号");
			return false;
		}
	}
}
