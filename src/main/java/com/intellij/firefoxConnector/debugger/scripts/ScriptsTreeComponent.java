/*
 * Builds the Scripts panel of the debugger layout: a tree with a hidden root whose content comes
 * from the ScriptManager's FileInfo tree through a RootScriptsNode, inside a scroll pane with a
 * context menu of the script actions. The tree is refreshed from the root whenever the
 * ScriptManager reports script changes and whenever the connection status changes. Construction
 * and init are split because the connection listener and the builder's disposal need the Content
 * made from the component. So registerScriptsComponent creates the component, then the content,
 * then calls init.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxConnectionListener;
import com.intellij.firefoxConnector.debugger.FirefoxDebugProcess;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeBuilder;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.ui.treeStructure.WeightBasedComparator;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class ScriptsTreeComponent {
  private static final String CONTENT_ID = "SCRIPTS_CONTENT";
  private SimpleTree myTree;
  private SimpleTreeBuilder myTreeBuilder;
  private JComponent myMainComponent;
  private final ScriptManager myScriptManager;

  private ScriptsTreeComponent(final ScriptManager scriptManager) {
    myScriptManager = scriptManager;
    myTree = new SimpleTree();
    myTree.setRootVisible(false);
    myTree.setShowsRootHandles(true);
    myTreeBuilder = new SimpleTreeBuilder(myTree, myTree.getBuilderModel(), new ScriptsTreeStructure(scriptManager),
                                          new WeightBasedComparator(true));
    myTreeBuilder.initRootNode();
    scriptManager.addListener(new Runnable() {
      @Override
      public void run() {
        // Passing true updates structure as well as presentation, so message nodes and collapsed
        // folder chains are rebuilt from the current FileInfo state.
        myTreeBuilder.updateFromRoot(true);
      }
    });
    myMainComponent = ScrollPaneFactory.createScrollPane(myTree);
    PopupHandler.installPopupHandler(myTree, createPopupGroup(), "unknown", ActionManager.getInstance());
  }

  private void init(final Disposable parentDisposable) {
    myScriptManager.getDebugProcess().getFirefoxConnection().addListener(new FirefoxConnectionListener() {
      @Override
      public void statusChanged(final ConnectionStatus status) {
        myTreeBuilder.updateFromRoot(true);
      }
    }, parentDisposable);
    // The tree builder is disposed together with the content.
    Disposer.register(parentDisposable, myTreeBuilder);
  }

  public JComponent getMainComponent() {
    return myMainComponent;
  }

  public ScriptManager getScriptManager() {
    return myScriptManager;
  }

  private ActionGroup createPopupGroup() {
    DefaultActionGroup group = new DefaultActionGroup();
    group.add(new OpenScriptSourceAction(this));
    group.add(new OpenScriptInBrowserAction(this));
    group.add(new SetLocalPathForScriptAction(this));
    return group;
  }

  @Nullable
  public FileNode getSelectedNode() {
    SimpleNode node = myTree.getSelectedNode();
    // Message nodes and an empty selection both give null, which disables every script action.
    return node instanceof FileNode ? (FileNode) node : null;
  }

  public static void registerScriptsComponent(RunnerLayoutUi ui, ScriptManager scriptManager, FirefoxDebugProcess debugProcess) {
    ScriptsTreeComponent treeComponent = new ScriptsTreeComponent(scriptManager);
    // The main component is passed both as the content's component and as the one to focus.
    final Content content = ui.createContent(CONTENT_ID, treeComponent.myMainComponent, "Scripts", null, treeComponent.myMainComponent);
    treeComponent.init(content);
    ui.addContent(content, 2, PlaceInGrid.bottom, false);
  }

  private static class ScriptsTreeStructure extends SimpleTreeStructure {
    private RootScriptsNode myRootNode;
    private final ScriptManager myScriptManager;

    public ScriptsTreeStructure(final ScriptManager scriptManager) {
      myScriptManager = scriptManager;
    }

    public Object getRootElement() {
      // The root node is created once and reused, so every call returns the same root object.
      if (myRootNode == null) {
        myRootNode = new RootScriptsNode(myScriptManager, myScriptManager.getRootFileInfo(), null);
      }
      return myRootNode;
    }
  }
}
