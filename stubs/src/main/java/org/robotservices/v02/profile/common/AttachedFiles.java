// Stand-in for the RSNP client library's AttachedFiles: the project always passes null, so it holds nothing.
package org.robotservices.v02.profile.common;

public class AttachedFiles {
}
