/*
 * Maps one entry of a JSON links array: an HTTP method, a rel name, and the target stored in uri
 * from the href key.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/*
"links":[
{
"method":"PUT",
"rel":"complete",
"href":...
},
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("links")
public class HiperLink {
    @JsonProperty("method")
    public String method;
    @JsonProperty("rel")
    public String rel;
    @JsonProperty("href")
    public String uri;
}
