package com.drarato.compass.ui.signin.contract;

import com.drarato.compass.ui.RequestPresenter;

/**
 * Contract used to communicate between EULA's presenter and view
 */
public interface EulaContract extends RequestPresenter.Listener {
    void getEulaContent();

    void acceptEula();
}
