// Stands in for Cronet's CronetUrlRequest (the Cronet library is not served); the merged holder copy
// only takes it as a constructor argument.
package org.chromium.net.impl;

public class CronetUrlRequest {
}
