/*
 * Turns a SearchView's text listener into an RxJava stream of queries. Every text change is
 * emitted, including empty text. A non-empty submit is emitted again and also hides the keyboard.
 */
package com.drarato.compass.util;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class SearchViewUtils
{
    @NonNull
    public static Observable< String > searchQueryObservable( @NonNull SearchView searchView )
    {
        // A PublishSubject delivers only to current subscribers, so text typed before subscribing
        // is lost. The new listener replaces any listener already set on the view.
        PublishSubject< String > queryPublishSubject = PublishSubject.create();
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit( @NonNull String query )
            {
                if( !query.isEmpty() )
                {
                    queryPublishSubject.onNext( query );
                }

                UiUtils.hideKeyboardForView( searchView );
                return true;
            }


            @Override
            public boolean onQueryTextChange( @NonNull String query )
            {
                queryPublishSubject.onNext( query );

                return true;
            }
        } );

        return queryPublishSubject;
    }
}
