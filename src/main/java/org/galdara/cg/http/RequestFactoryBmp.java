/*
 * Downloads a server resource with an HTTP GET and writes the response body to a file. The URL is
 * the service root plus the request path, with brace placeholders filled from the request's map
 * when one is given. The file name comes from the request or, failing that, from the
 * Content-Disposition header, and the resolved path is checked to stay inside the target folder.
 * The result carries the file on success or ResultUtil.NO on failure.
 */
package org.galdara.cg.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.galdara.cg.utils.StringUtil;

public class RequestFactoryBmp extends RequestFactory{

	/**
	 * Returns null when the server answers with any status other than 200, because responseResult
	 * is assigned only inside that branch or in the catch.
	 */
	public static ResponseResult RequestServerGet(RequestParameter requestParameter) {
		
		// 创建HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		
		// 发送get请求，创建HttpGet对象
		String getPath;
		if(StringUtil.isNotBlank(requestParameter.getMap())) {
			getPath = RequestPathFactory.getRequestGetPath(RequestPathFactory.getRequestPostPath(requestParameter.getPath()),requestParameter.getMap());
		} else {
			getPath = RequestPathFactory.getRequestPostPath(requestParameter.getPath());
		}
		
		HttpGet httpGet = new HttpGet(getPath);
		// 执行请求
		ResponseResult responseResult = null;
		File target = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				target = new File(requestParameter.getFilePath());
				target.mkdirs();
				if(StringUtil.isNotBlank(requestParameter.getFileName())){
					target = new File(requestParameter.getFilePath(),requestParameter.getFileName());
				}else{
					Header[] headers = httpResponse.getHeaders("Content-Disposition");
					String names = headers[0].getValue();
					String[] hearderName = names.split("=");
					// Takes the text after the first '=' of the first Content-Disposition header,
					// so attachment;filename=a.jpg gives a.jpg. A missing header throws into the
					// catch block.
					target = fileInFolder(requestParameter.getFilePath(), hearderName[1]);
				}
				File f = new File(requestParameter.getFilePath());
				if (!f.exists()) {
					f.mkdirs();
				}
				long mL = httpResponse.getEntity().getContentLength();
				
				OutputStream os = new FileOutputStream(target);
				int cl = -1;
			    byte[] da = new byte[8*1024];  
			    int fs = 0;
			    while ((cl = is.read(da)) > 0) {
			    	os.write(da, 0, cl);
	                fs = fs + cl;
			      } 
				
				is.close();
				os.flush();
				os.close();
				// A file shorter than the declared Content-Length counts as truncated and is
				// removed. When the length is unknown, getContentLength returns a negative value,
				// so any written file passes.
				if (target.length() < mL) {
					target.delete();
					responseResult = new ResponseResult();
					responseResult.setMsg(ResultUtil.NO);
				}else{
					responseResult = new ResponseResult();
					responseResult.setFile(target);
					responseResult.setMsg("下载成功");
				}
			}
		} catch (Exception e) {
			// Any failure, including a name rejected by fileInFolder, removes what was written and
			// reports ResultUtil.NO.
			if (target!=null && target.exists()) {
				target.delete();
			}
			responseResult = new ResponseResult();
			responseResult.setMsg(ResultUtil.NO);
			e.printStackTrace();
		}
		return responseResult;
	}

	private static File fileInFolder(String folder, String name) throws IOException {
		File file = new File(folder, name);
		String base = new File(folder).getCanonicalPath();
		// The base gets a trailing separator so that a sibling folder /a/bc is not accepted for
		// base /a/b. A name such as ../x resolves outside the folder and is rejected.
		if (!file.getCanonicalPath().startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IOException("invalid file name: " + name);
		}
		return file;
	}

}
