/*
 * Exercises the file routes with JSON bodies. upload registers a row without storing any bytes and
 * returns the generated id. The tests then find that row by id or by entity, count downloads, bind
 * it to an entity and delete it through the web routes. file builds one object with fileid and
 * entityid, and list wraps such objects in a filelist array, the shape most routes take. Random
 * entity ids keep each query to the rows of its own test.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Files: the file service routes as the proxies call them, the web routes on bindings, upload and download. */
public class FileIT {
	private final Http http = new Http();
	private String token;

	@Before
	public void signin() throws Exception {
		token = http.signin();
	}

	/**
	 * fastjson leaves null values out when it serialises by default, so a null id or entity is
	 * simply absent from the request.
	 */
	private static JSONObject file(String fileid, String entityid) {
		JSONObject f = new JSONObject();
		f.put("fileid", fileid);
		f.put("entityid", entityid);
		return f;
	}

	private static JSONObject list(JSONObject... files) {
		JSONObject l = new JSONObject();
		l.put("filelist", new JSONArray(java.util.Arrays.<Object>asList(files)));
		return l;
	}

	/** service/pelvirio/file/upload: a row as the web layer sends it (file already stored); answers its new id. */
	private String upload(String entityid) throws Exception {
		// No fileid is given, so the service assigns one. The reply object carries that id and a
		// creator, which is checked to be superuser, the signed-in account.
		JSONObject f = file(null, entityid);
		f.put("filename", "a.txt");
		f.put("filetype", ".txt");
		f.put("filesize", "11");
		f.put("filepath", "2026-01");
		JSONObject ret = http.service("service/pelvirio/file/upload", f, token);
		// The whole reply serves as the assertion message, so a failing code also shows the
		// server's description.
		assertEquals(ret.toJSONString(), "SUCCESS", ret.getString("resultcode"));
		assertEquals("superuser", ret.getJSONObject("object").getString("creator"));
		return ret.getJSONObject("object").getString("fileid");
	}

	private JSONArray found(String path, JSONObject arg) throws Exception {
		JSONObject ret = http.service(path, arg, token);
		assertEquals(ret.toJSONString(), "SUCCESS", ret.getString("resultcode"));
		// Answers the filelist array inside the reply object. query and downloadmulti both use it.
		return ret.getJSONObject("object").getJSONArray("filelist");
	}

	@Test
	public void uploadedRowIsFoundByIdAndByEntity() throws Exception {
		String entity = "E" + UUID.randomUUID();
		String fileid = upload(entity);
		JSONObject byid = http.service("service/pelvirio/file/querybyid", file(fileid, null), token);
		assertEquals("a.txt", byid.getJSONObject("object").getString("filename"));
		assertEquals(fileid, found("service/pelvirio/file/query", list(file(fileid, null))).getJSONObject(0).getString("fileid"));
		// A query with only entityid finds the same row, because upload stored the entity with it.
		assertEquals(fileid, found("service/pelvirio/file/query", list(file(null, entity))).getJSONObject(0).getString("fileid"));
	}

	@Test
	public void downloadIsCountedAndUnknownFileRefused() throws Exception {
		// Both rows are fresh and have no entity, so the first download of one makes its count
		// exactly 1.
		String one = upload(null), two = upload(null);
		JSONObject ret = http.service("service/pelvirio/file/download", file(one, null), token);
		assertEquals(1, ret.getJSONObject("object").getIntValue("downloadcount"));
		assertNotNull(ret.getJSONObject("object").getString("lastdownloadtime"));
		// Both ids are looked up in one call, and both rows come back.
		JSONArray both = found("service/pelvirio/file/downloadmulti", list(file(one, null), file(two, null)));
		assertEquals(2, both.size());
		assertEquals("fileid:nope 对应的文件信息不存在", http.service("service/pelvirio/file/download", file("nope", null), token).getString("resultdesc"));
		// An empty body has no filelist, and the route refuses it.
		assertEquals("文件为空", http.service("service/pelvirio/file/downloadmulti", new JSONObject(), token).getString("resultdesc"));
	}

	@Test
	public void bindThenDeleteThroughWebRoutes() throws Exception {
		String fileid = upload(null), entity = "E" + UUID.randomUUID();
		// These web routes have no service/ prefix but take the same token. Binding sets the
		// entity on a row that was uploaded without one.
		assertEquals("SUCCESS", http.service("pelvirio/file/bindentity", list(file(fileid, entity)), token).getString("resultcode"));
		assertEquals(fileid, found("pelvirio/file/query", list(file(null, entity))).getJSONObject(0).getString("fileid"));
		assertEquals("SUCCESS", http.service("pelvirio/file/delete", list(file(fileid, entity)), token).getString("resultcode"));
		// After the delete, the entity query finds nothing.
		assertEquals(0, found("pelvirio/file/query", list(file(null, entity))).size());
		assertEquals("绑定数据为空", http.service("pelvirio/file/bindentity", new JSONObject(), token).getString("resultdesc"));
		assertEquals("文件ID为空", http.service("pelvirio/file/delete", new JSONObject(), token).getString("resultdesc"));
	}
}
