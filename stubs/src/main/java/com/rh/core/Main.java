/*
 * Stand-in for the platform (com.rh.core), not the real one: the host that loads the archive module's
 * services by service id and calls them per HTTP request, on embedded Jetty.
 */
package com.rh.core;

import com.rh.core.base.Context;
import com.rh.core.base.db.Executor;
import com.rh.core.org.mgr.UserMgr;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * 启动：建库（缺表时执行建表脚本），在 port 上起 Jetty。
 * GET|POST /SERV_ID.act.do 调服务类的 act(ParamBean)；/@类名.方法.do 按类名调用。
 */
public class Main {
	public static void main(String[] args) throws Exception {
		start().join();
	}

	public static Server start() throws Exception {
		init("", "platform.sql", "da.sql");
		init("jdbc/oa", "oa.sql");
		Server server = new Server(Integer.parseInt(Context.conf("port")));
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(DoServlet.class, "*.do");
		server.setHandler(handler);
		server.start();
		return server;
	}

	/** 数据库没有表时执行建表脚本 */
	public static void init(String ds, String... scripts) {
		Executor executor = new Executor(ds, false);
		if (executor.query("SELECT COUNT(*) C FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'").get(0).getInt("C") == 0) {
			for (String script : scripts) {
				executor.execute("RUNSCRIPT FROM 'classpath:/" + script + "' CHARSET 'UTF-8'");
			}
		}
	}

	/** 唯一的 servlet */
	public static class DoServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			req.setCharacterEncoding("UTF-8");
			String path = req.getServletPath();
			String name = path.substring(1, path.length() - ".do".length());
			String target = name.substring(0, name.lastIndexOf('.'));
			ParamBean paramBean = new ParamBean(target.startsWith("@") ? "" : target);
			req.getParameterMap().forEach((key, values) -> paramBean.set(key, values[0]));
			try {
				Context.setThread("@REQUEST", req);
				Context.setThread("@RESPONSE", res);
				Context.setThread("@USER", UserMgr.getUser(paramBean.isEmpty("_USER_") ? Context.conf("user")
						: paramBean.getStr("_USER_")));
				String cls = target.startsWith("@") ? target.substring(1) : ServUtils.getServDef(target).getStr("SERV_CLASS");
				Object serv = Class.forName(cls.isEmpty() ? CommonServ.class.getName() : cls).getConstructor().newInstance();
				Object out = serv.getClass().getMethod(name.substring(target.length() + 1), ParamBean.class).invoke(serv, paramBean);
				if (!res.isCommitted()) {
					res.setContentType("text/plain; charset=UTF-8");
					res.getWriter().write(out == null ? "" : out.toString());
				}
			} catch (Exception e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				res.setStatus(500);
				res.setContentType("text/plain; charset=UTF-8");
				res.getWriter().write(String.valueOf(cause.getMessage() != null ? cause.getMessage() : cause));
			} finally {
				Context.cleanThread();
			}
		}
	}
}
