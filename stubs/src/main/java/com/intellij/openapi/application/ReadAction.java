// Stand-in for the IDE's API: runs its body as the application's read action.
package com.intellij.openapi.application;

public abstract class ReadAction<T> {
  protected abstract void run(Result<T> result);

  public Result<T> execute() {
    final Result<T> result = new Result<T>();
    ApplicationManager.getApplication().runReadAction(() -> run(result));
    return result;
  }
}
