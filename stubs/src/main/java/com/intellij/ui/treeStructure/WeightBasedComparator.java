// Stand-in for the IDE's API: orders nodes by weight, then by name.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;

import java.util.Comparator;

public class WeightBasedComparator implements Comparator<NodeDescriptor> {
  private final boolean myCompareToString;

  public WeightBasedComparator(boolean compareToString) {
    myCompareToString = compareToString;
  }

  public int compare(NodeDescriptor o1, NodeDescriptor o2) {
    int byWeight = Integer.compare(o1.getWeight(), o2.getWeight());
    return byWeight != 0 || !myCompareToString ? byWeight : o1.toString().compareTo(o2.toString());
  }
}
