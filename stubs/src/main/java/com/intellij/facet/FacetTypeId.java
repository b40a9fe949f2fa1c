// Stand-in for the IDE's API: the id of a kind of facet.
package com.intellij.facet;

public class FacetTypeId<F> {
  private final Class<F> myFacetClass;

  public FacetTypeId(Class<F> facetClass) {
    myFacetClass = facetClass;
  }

  public Class<F> getFacetClass() {
    return myFacetClass;
  }
}
