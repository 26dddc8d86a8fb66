package org.galdara.cg.http;

import android.os.Handler;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * One request for RequestFactory: the path (with {name} placeholders filled from map), the JSON
 * body, the file to upload or the place to download to, and the handler that gets the answer.
 */
public class RequestParameter {
	private String path;
	private Handler handler;
	private HashMap<String, Object> map;
	private JSONObject json;
	private Object object;
	private File file;
	private String fileName;
	private String filePath;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
