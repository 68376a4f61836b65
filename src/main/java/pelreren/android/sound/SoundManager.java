/*
 * Plays background music on channel 0 and sound effects on channels 1 to 3, with one MediaPlayer
 * per channel, and records in _soundID which sound each channel holds (-1 for none). Init must run
 * first, because it allocates the arrays. Each public method holds _lock, and the private Play and
 * StopChannel rely on their callers holding it. Effect channels push event 12288 with their sound
 * id when stopped or finished; channel 0 pushes it only when a non-looping track completes.
 */
package pelreren.android.sound;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pelreren.core.Sys;

import evrevan.shmusume.G;

public class SoundManager implements MediaPlayer.OnCompletionListener {
	
	
	private static final int BgmChannel = 0;
	
	private Context _context;
	private MediaPlayer _player[];
	private boolean _bgmLoop;
	private int _nextSeChannel;
	private int _soundID[];
	
	private Object _lock = new Object();
	
	public void Init(Context context) {
		synchronized(_lock) {
			_context = context;
			_player = new MediaPlayer[4];
			_soundID = new int[4];
			for(int i = 0; i < 4; ++ i) {
				_player[i] = null;
				_soundID[i] = -1;
			}
			_nextSeChannel = 1;
		}
	}
	
	public void dispose() {
		synchronized(_lock) {
			for(int i = 0; i < 4; ++ i) {
				StopChannel(i);
			}
		}
	}
	
	public void PlayBgm(int bgm, boolean isLoop) {
		synchronized(_lock) {
			// Asking for the track already recorded on channel 0 does nothing, so the music keeps
			// playing instead of restarting.
			if ( _soundID[BgmChannel] != bgm )
			{
				_bgmLoop = isLoop;
				Play(BgmChannel, bgm, isLoop);
				_soundID[BgmChannel] = bgm;
			}
		}
	}
	
	public void StopBgm() {
		synchronized(_lock) {
			StopChannel(BgmChannel);
			_soundID[BgmChannel] = -1;
		}
	}
	
	/**
	 * Pause stops and releases the player but keeps _soundID[BgmChannel], so ResumeBgm restarts the same
	 * track from the beginning.
	 */
	public void PauseBgm() {
		synchronized(_lock) {
			StopChannel(BgmChannel);
		}
	}
	
	public void ResumeBgm() {
		synchronized(_lock) {
			if(_soundID[BgmChannel] != -1) Play(BgmChannel, _soundID[BgmChannel], _bgmLoop);
		}
	}
	
	public void PlaySE(int se) {
		synchronized(_lock) {
			if(_player[_nextSeChannel] != null) StopChannel(_nextSeChannel);
			Play(_nextSeChannel, se, false);
			// Effect channels are used round-robin. With _nextSeChannel at 3, the sound plays on 3
			// and the counter becomes 4, which wraps to 1. A fourth overlapping effect therefore
			// cuts off the oldest one.
			++ _nextSeChannel;
			if(_nextSeChannel == 4) _nextSeChannel = 1;
		}
	}
	
	public void PlaySE(int se, int ch) {
		synchronized(_lock) {
			Play(ch, se, false);
		}
	}

	private void Play(int channel, int sound, boolean isLoop) {
		StopChannel(channel);
		FileInputStream fs = null;
		
		try
		{
			int sound_res = -1;
			String str = G.SoundID2.getSoundName( sound );
			
			// When the name is non-empty and a file of that name exists in app storage, the sound
			// is played from that file. In every other case the resource id is used.
			if ( str.length( ) > 0 )
			{
				File f = G._context.getFileStreamPath( str );

				if ( !f.exists( ) )
				{
					sound_res = G.SoundID2.getSoundResId( sound );
				}
			}
			else
			{
				sound_res = G.SoundID2.getSoundResId( sound );
			}
			
			if ( sound_res == -1 )
			{
				fs = G._context.openFileInput( str );
				
				_player[channel] = new MediaPlayer( );
				_player[channel].setDataSource( fs.getFD( ) );
				_player[channel].prepare( );
				
				fs.close( );
			}
			else
			{
				_player[channel] = MediaPlayer.create(_context, sound_res);
			}

			_player[channel].setOnCompletionListener( this );
			_player[channel].setLooping( isLoop );
			_player[channel].start( );
		}
		catch (Exception e)
		{
			e.printStackTrace( );
			if( fs != null )
			{
				try
				{
					fs.close( );
				}
				catch (IOException e1)
				{
					e1.printStackTrace( );
				}
			}
		}
		
		// The id is recorded even if playback failed above, so PlayBgm will still treat that track
		// as the current one.
		_soundID[channel] = sound;
	}
	
	private void StopChannel(int ch) {
		MediaPlayer player = _player[ch];
		if(player != null) {
			try {
				player.stop();
				player.setOnCompletionListener(null);
				player.release();
				_player[ch] = null;
				// Only effect channels report the stop and clear their id. Channel 0 keeps its id,
				// which lets ResumeBgm restart it.
				if(ch >= 1) {
					//SE終了通知
					Sys.PushCommonEvent(12288, _soundID[ch]);
					_soundID[ch] = -1;
				}
			} catch(Exception e) {
				player.release();
				_player[ch] = null;
			}
		}
	}
	
	public boolean IsPlaying(int ch) {
		synchronized(_lock) {
			boolean result = false;
			MediaPlayer p = _player[ch];
			if(p != null && p.isPlaying()) result = true;
			return result;
		}
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (_lock) {
			int i, ch = -1;
			
			for(i = 0; i < 4; ++ i) {
				if(_player[i] == mp) {
					ch = i;
					break;
				}
			}
			
			if( ch >= 1 ) {
				// SE終了通知
				Sys.PushCommonEvent(12288, _soundID[ch]);
				_soundID[ch] = -1;
			} else if( ch == BgmChannel ) {
				//BGM一回再生終了通知
				if(!_bgmLoop) Sys.PushCommonEvent(12288, _soundID[ch]);
			}
		}
	}
	
}
