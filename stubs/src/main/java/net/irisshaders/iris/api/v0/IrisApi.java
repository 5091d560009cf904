// Stand-in for Iris's public API: whether a shader pack is in use, as the start option -Diris.shaderpack says.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return System.getProperty("iris.shaderpack") != null;
    }
}
