/* Part of the FileLoader stand-in (see FileLoader): the request that a listener is told about. */
package com.krishna.fileloader.request;

public class FileLoadRequest {
}
