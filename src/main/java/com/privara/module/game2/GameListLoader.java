/*
 * Loads game records from GameManager off the main thread and hands them to the abstract callbacks
 * on the main thread: the lookup and sort run on the io scheduler, and onResult or onFailure runs
 * after observeOn.
 */
package com.privara.module.game2;

import com.privara.game.state.GameRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class GameListLoader {
	protected abstract void onResult(List<GameRecord> games);
	protected abstract void onFailure(int code, String error);
	public void load(final boolean showAll, final boolean refresh) {
		Observable.just(showAll)
		.map(new Func1<Boolean, List<GameRecord>>() {
			@Override
			public List<GameRecord> call(Boolean showAll) {
				GameManager manager = GameManager.getInstance();
				if (refresh) {
					manager.refreshAndCheckMore();
				}
				List<GameRecord> games = manager.getVisibleGames();
				// With fewer than four visible games and showAll false, the merged list replaces
				// them unsorted. Otherwise the visible list is sorted by retry count, highest
				// first: counts 2, 5, 1 become 5, 2, 1. With showAll true, a null list reaches
				// onResult as null.
				if ((games == null || games.size() < 4) && !showAll) {
					games = manager.getMergedGames();
				} else {
					if (games != null) {
						Collections.sort(games, new Comparator<GameRecord>() {
							@Override
							public int compare(GameRecord lhs, GameRecord rhs) {
								return byRetryCount(lhs, rhs);
							}
							
							private int byRetryCount(GameRecord a, GameRecord b) {
								return b.getActivityInfo().getRetryCount() - a.getActivityInfo().getRetryCount();
							}
						});
					}
				}
				return games;
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<List<GameRecord>>() {

			@Override
			public void onCompleted() {
				
			}

			@Override
			public void onError(Throwable e) {
				// Any exception thrown by the manager or the sort arrives here and is reported
				// with code 0.
				onFailure(0, e.getMessage());
			}

			@Override
			public void onNext(List<GameRecord> games) {
				deliver(games);
			}
			
			private void deliver(List<GameRecord> games) {
				onResult(games);
			}
			
		});
		
	}

}
