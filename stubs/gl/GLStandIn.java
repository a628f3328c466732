/*
 * A renderer stand-in, not the device's OpenGL: a GL10 that draws nothing. Under Robolectric no
 * GL context exists and the GLSurfaceView never calls its renderer, so the start and the tests
 * hand this to OpenGLRenderer in the GL thread's place. glGenTextures answers new texture names;
 * every other call does nothing, and a query answers zero.
 */
package gl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class GLStandIn {

	private GLStandIn() {
	}

	public static GL10 create() {
		int[] lastName = { 0 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						for (int i = 0; i < (int) args[0]; i++) {
							((int[]) args[1])[(int) args[2] + i] = ++lastName[0];
						}
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
				});
	}
}
