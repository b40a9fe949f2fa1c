// Stand-in for the IDE's API: the open projects.
package com.intellij.openapi.project;

import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  private final List<Project> myProjects = new CopyOnWriteArrayList<Project>();

  public static ProjectManager getInstance() {
    return ourInstance;
  }

  public Project[] getOpenProjects() {
    return myProjects.toArray(new Project[0]);
  }

  public Project openProject(String name) {
    Project project = new Project(name);
    myProjects.add(project);
    return project;
  }

  public void closeProject(Project project) {
    myProjects.remove(project);
    Disposer.dispose(project);
  }
}
