package com.drarato.compass.util;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import d.a.q.k.a;

public class SearchViewUtils
{
    @NonNull
    public static d.a.q.b.k< String > searchQueryObservable( @NonNull SearchView searchView )
    {
        a< String > queryPublishSubject = a.d0();
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit( @NonNull String query )
            {
                if( !query.isEmpty() )
                {
                    queryPublishSubject.d( query );
                }

                UiUtils.hideKeyboardForView( searchView );
                return true;
            }


            @Override
            public boolean onQueryTextChange( @NonNull String query )
            {
                queryPublishSubject.d( query );

                return true;
            }
        } );

        return queryPublishSubject;
    }
}
