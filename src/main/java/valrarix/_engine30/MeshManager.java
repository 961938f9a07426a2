package valrarix._engine30;

import java.util.HashMap;

/**
 * Meshes by name, read from raw resources of that name on first use.
 */
public class MeshManager {
	private final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();

	public Mesh createMeshFromFile(String name) {
		Mesh mesh = new Mesh(ShaderManager.readRaw(name));
		meshes.put(name, mesh);
		return mesh;
	}

	public Mesh getMeshByName(String name) {
		Mesh mesh = meshes.get(name);
		return (mesh != null) ? mesh : createMeshFromFile(name);
	}

	// The buffers belonged to the lost context; the meshes are read again in the new one.
	public void unload() {
		meshes.clear();
	}
}
