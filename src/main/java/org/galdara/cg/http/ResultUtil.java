/*
 * Groups shared string constants, such as status codes written as text, YES and NO flags and key
 * names, with a small holder of a status, a message and a result object. RequestFactoryBmp uses NO
 * as the failure message of a download.
 */
package org.galdara.cg.http;

public class ResultUtil {

	public static final String INQUEST_CATALOGID = "catalog_id";

	public static final String USERID = "user_id";
	public static final String PERMISSION = "not user share permission";
	public static final String NOT_SHARE_USER = "not share user";
	public static final String INQUESTID = "inquest_id";
	public static final String CASEID = "case_id";
	public static final String LIST = "list";

	/**
	 * These codes are text, so they must be compared with strings, not with ints.
	 */
	public static final String OK = "200";
	public static final String NO_CONTENT = "204";
	public static final String NOT_ACCEPTABLE = "406";
	public static final String PRECONDITION_FAILED = "412";
	public static final String SERVICES_NOT_AVAILABLE = "503";
	public static final String NOT_FOUND = "404";

	public static final String YES = "YES";
	public static final String NO = "NO";

	public static final String USER_INFO = "account error";
	public static final String PARAMETERS_CONTAIN_SPACES = "parameters contain space";
	public static final String DATE_FORMAT = "时间错误  yyyy-MM-dd";
	public static final String ACCOUNT = "account";
	public static final String ID = "id";
	
	/**
	 * All three fields can be changed through setters. The two-argument and one-argument
	 * constructors leave result null, and the one-argument form sets msg to an empty string rather
	 * than null.
	 */
	private String status;
	private String msg;
	private Object result;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public ResultUtil(String status, String msg, Object result) {
		super();
		this.status = status;
		this.msg = msg;
		this.result = result;
	}
	
	public ResultUtil(String status) {
		super();
		this.status = status;
		msg = "";
		result = null;
	}

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public ResultUtil(String status, String msg) {
		super();
		this.status = status;
		this.msg = msg;
		this.result = null;
	}
}
