package com.drarato.compass;

/**
 * Ids of the data-binding variables, as DataBinderMapperImpl names them. 0 stands for a change of
 * the whole value.
 */
public class BR {
  public static final int _all = 0;

  public static final int video = 1;

  public static final int viewModel = 2;
}
