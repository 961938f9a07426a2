// The time-of-day sky with the chosen tree silhouette over it.
precision mediump float;
uniform sampler2D u_texDiffuse;		// sky, blended into a frame buffer
uniform sampler2D u_texAmbient;		// tree silhouette; transparent where the sky shows
uniform vec4 u_colorA;				// light of the time of day, on the trees
uniform vec4 u_colorB;				// the brighter tint of the sky
uniform vec3 u_texOffset;			// the sky's sideways parallax shift
varying vec2 v_texCoord;

void main() {
	// A frame buffer holds its rows bottom up, an image top down, so the sky is read flipped.
	vec3 sky = texture2D(u_texDiffuse, vec2(v_texCoord.s + u_texOffset.x, 1.0 - v_texCoord.t)).rgb * u_colorB.rgb;
	vec4 trees = texture2D(u_texAmbient, v_texCoord);
	gl_FragColor = vec4(mix(sky, trees.rgb * u_colorA.rgb, trees.a), 1.0);
}
