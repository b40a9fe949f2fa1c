// Stand-in for the IDE's API: runs its body as the application's write action.
package com.intellij.openapi.application;

public abstract class WriteAction<T> {
  protected abstract void run(Result<T> result);

  public Result<T> execute() {
    final Result<T> result = new Result<T>();
    ApplicationManager.getApplication().runWriteAction(() -> run(result));
    return result;
  }
}
