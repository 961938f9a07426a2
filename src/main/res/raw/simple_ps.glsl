// The texture as it is.
precision mediump float;
uniform sampler2D u_texDiffuse;
varying vec2 v_texCoord;

void main() {
	gl_FragColor = texture2D(u_texDiffuse, v_texCoord);
}
