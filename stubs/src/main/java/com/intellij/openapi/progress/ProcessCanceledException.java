// Stand-in for the IDE's API: thrown when a progress is cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
